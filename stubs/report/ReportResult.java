// Stand-in for the Crashlytics report result used by the dead leftovers in
// app.callbacks.ActionHolder.
package report;

public class ReportResult {
}
