/*
 * Keeps a bounded queue of error statistics and sends them one at a time to the server. enqueue
 * appends a report and drops the oldest entry once more than 30 are waiting. reportNext removes
 * the oldest report, prefixes its remark with timing, device and wifi details, and posts it
 * through HttpTask. Both methods synchronize on the shared instance, so enqueue waits while a
 * report is being sent.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public final class ErrorStatReporter {

    public static ErrorStatReporter instance = new ErrorStatReporter();

    /**
     * Oldest first, and it holds at most 30 reports after each enqueue.
     */
    public LinkedList<ErrorStatReport> pending = new LinkedList<>(); // 待上报的错误统计

    public final synchronized void reportNext() {
        // The report leaves the queue before sending, so a failed post is only logged and is not
        // retried.
        ErrorStatReport report = this.pending.pollFirst();
        if (null == report) {
            return;
        }
        LogUtil.logInfo("n1", "Running ReportTask, reportOneErrorStat");
        // Whole seconds from startTime to createTime, truncated; for example, 2,500 ms gives 2.
        long requestTime = report.createTime - report.startTime;
        requestTime /= 1000;
        // Whole seconds from the report's creation until now, also truncated.
        long finishTime = System.currentTimeMillis();
        finishTime -= report.createTime;
        finishTime /= 1000;
        StringBuilder builder = new StringBuilder();
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(report.startTime));
        // The remark becomes "datetime;Ns;Ns;ble:Ns;dev:brand-model-0-version;wifi:Y or N;phone;"
        // followed by the original remark, where ble counts seconds since bleStartTime.
        builder.append(datetime)
                .append(";").append(requestTime).append("s;")
                .append(finishTime).append("s;");
        BluetoothErrorMonitor errorMonitor = BluetoothErrorMonitor.instance;
        builder.append("ble:").append((report.startTime - errorMonitor.bleStartTime) / 1000)
                .append("s;");
        AppState appState = AppState.instance;
        builder.append("dev:").append(new StringBuilder(256).append(appState.brand).append("-")
                .append(appState.model).append("-0").append("-").append(appState.version).toString())
                .append(";");
        builder.append("wifi:");
        // Any exception while reading the wifi state puts its message where Y or N would go;
        // CONNECTING counts as Y.
        try {
            Context context = SdkInstance.getInstance().application;
            if (context == null) {
                builder.append("NoContext");
            } else {
                ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null) {
                    builder.append("NoManager");
                } else {
                    NetworkInfo.State state = manager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).getState();
                    if (state == null) {
                        builder.append("NoState");
                    } else {
                        boolean connectedOrConnecting = NetworkInfo.State.CONNECTED == state ||
                                NetworkInfo.State.CONNECTING == state;
                        String stateText = connectedOrConnecting ? "Y" : "N";
                        builder.append(stateText);
                    }
                }
            }
        } catch (Exception e) {
            builder.append("").append(e.getMessage());
        }
        builder.append(";");
        builder.append(report.phone).append(";");
        builder.append(report.remark);
        report.remark = builder.toString();
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("n1", "Reporting error stat: "
                + report.errorSummary());
        }
        ApiResponse response = (ErrorStatReportResponse) new HttpTask(report).execute();
        // Only code 0 counts as success; a null response or any other code just logs the summary.
        boolean success = response != null && response.code == 0;
        if (success) {
            return;
        }
        Log.e("n1", "Failed to stat: " + report.errorSummary());
        return;
    }

    public final synchronized void enqueue(ErrorStatReport report) {
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("n1", "Adding error stat: " +
                report.errorSummary());
        }
        this.pending.addLast(report);
        // Adding a 31st report drops the oldest, so the newest 30 are kept.
        if (this.pending.size() > 30) {
            Log.w("n1",
                    "Too many unreport error stats. Remove the oldest one.");
            this.pending.pollFirst();
        }
    }
}
