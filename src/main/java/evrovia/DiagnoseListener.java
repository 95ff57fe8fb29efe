/*
 * Callbacks for one diagnosis run: each step's start and outcome, then all results.
 */
package evrovia;

import java.util.List;

public interface DiagnoseListener {
    void onStart(DiagnoseType type);

    void onSuccess(DiagnoseResult result);

    void onFail(DiagnoseResult result);

    void onFinish(List<DiagnoseResult> results);
}
