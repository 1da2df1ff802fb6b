package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import jp.co.obnonix.seven.fine.CustomEditText;
import jp.co.obnonix.seven.fine.FineModule;

/** Text input through the soft keyboard, its limit, and each way it ends. */
public class KeyboardTest extends GameTest {
    private final ActivityController<MainActivity> controller = launchGame();
    private final MainActivity activity = controller.get();

    private CustomEditText open(String text, int limit) {
        FineModule.callOpenKeybord(text, limit);
        idle();
        return find(activity, CustomEditText.class);
    }

    @Test
    public void doneEndsInputWithinTheLimitOnce() {
        CustomEditText input = open("abc", 5);
        assertEquals("abc", input.getText().toString());

        input.append("defgh");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.onBackPressed();

        assertEquals(1, count("engine: keybordCallback abcde"));
        assertNull(find(activity, CustomEditText.class));
    }

    @Test
    public void typedNewlineEndsInputAndIsDropped() {
        CustomEditText input = open("", 10);

        input.append("h");
        input.append("i");
        input.append("\n");

        assertTrue(saw("engine: keybordCallback hi"));
        assertNull(find(activity, CustomEditText.class));
    }

    @Test
    public void backOrPauseEndsInput() {
        open("x", 10).onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, count("engine: keybordCallback x"));

        open("y", 10);
        controller.pause();
        assertEquals(1, count("engine: keybordCallback y"));
        controller.resume();

        open("z", 10);
        activity.onBackPressed();
        assertEquals(1, count("engine: keybordCallback z"));
        assertTrue(saw("engine: backKeyEventCallback"));
    }
}
