/*
 * Grants access only while the most recent response code is 256; the starting value of 291 denies
 * access.
 */
package licensing;

public class StrictPolicy implements Policy {
	private int mLastResponse;

	public StrictPolicy() {
		mLastResponse = 291;
	}

	@Override
	public void processServerResponse(int response, ResponseData data) {
		mLastResponse = response;
	}

	@Override
	public boolean allowAccess() {
		return (mLastResponse == 256);
	}

}
