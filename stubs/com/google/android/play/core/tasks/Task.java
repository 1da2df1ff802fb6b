/* Stand-in for Play core's tasks (review stand-in): already complete; listeners run at once. */
package com.google.android.play.core.tasks;

import androidx.annotation.NonNull;

public class Task<ResultT> {
    private final ResultT result;
    private final boolean successful;

    public Task(ResultT result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
