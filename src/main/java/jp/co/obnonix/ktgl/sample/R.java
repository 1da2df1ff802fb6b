package jp.co.obnonix.ktgl.sample;

/** リソース。 */
public final class R {
    private R() {}
}
