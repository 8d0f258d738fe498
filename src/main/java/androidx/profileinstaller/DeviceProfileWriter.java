package androidx.profileinstaller;

/**
 * Writes the install-time profile and reports each step's result code with its data to a
 * diagnostics callback.
 */
public class DeviceProfileWriter {
    /** Receives one result code with its data. */
    public interface DiagnosticsCallback {
        void onResultReceived(int code, Object data);
    }

    /**
     * Every result goes to this one callback, which is fixed at construction.
     */
    final DiagnosticsCallback diagnostics;

    public DeviceProfileWriter(DiagnosticsCallback diagnostics) {
        this.diagnostics = diagnostics;
    }

    /** Hands one result to the diagnostics callback; posted as ActionRunnable kind 0. */
    static void a(DeviceProfileWriter writer, int code, Object data) {
        // This is static so a posted task can call it with the writer passed in.
        writer.diagnostics.onResultReceived(code, data);
    }
}
