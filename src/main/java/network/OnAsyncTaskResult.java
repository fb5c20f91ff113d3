package network;

/** Receives the outcome of a network request; {@code from} names the request. */
public interface OnAsyncTaskResult {
    void onResult(String result, String from);

    /**
     * requestCode is the HTTP status, or 0 when there was no response.
     */
    void onJsonFailure(int requestCode, String from, String where);

    /**
     * VolleyGetStringRequest calls this once after either onResult or onJsonFailure.
     */
    void onRequestDone();
}
