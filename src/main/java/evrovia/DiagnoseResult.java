/*
 * Outcome of one diagnosis step: the type-only constructor marks failure with null data, the other
 * success carrying data.
 */
package evrovia;

public final class DiagnoseResult<T> {
    public final DiagnoseType type;
    public final boolean success;
    public T data;

    public DiagnoseResult(DiagnoseType type) {
        this.type = type;
        this.success = false;
    }

    public DiagnoseResult(DiagnoseType type, T data) {
        this.type = type;
        this.success = true;
        this.data = data;
    }
}
