/*
 * Pairs an outcome code with a payload string; the registry manager returns these, and a
 * successful delete carries a null payload.
 */
package oracle.vb.internal.extmgr.registry;

public final class ResponsePayload
{
  public enum Result
  {
    SUCCEEDED, FAILED, CONFLICT, UNAVAILABLE, BAD_REQUEST
  }

  private Result mResult;
  private String mPayload;

  public ResponsePayload(Result result, String payload)
  {
    mResult = result;
    mPayload = payload;
  }

  public Result getResult()
  {
    return mResult;
  }

  public String getPayload()
  {
    return mPayload;
  }
}
