package com.norneVio;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One ad position request. The agents record its status and open result here, and the game reads
 * them back. It travels to the splash screens as an Intent extra, so it is Serializable.
 */
public class ADParam implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Status { NONE, LOAD_SUCCESS, LOAD_FAIL, OPENED, CLOSED }

    public enum OpenResult { NONE, SUCCESS, FAIL }

    private final int mId;
    private final String mCode;
    private final HashMap<String, String> mValues = new HashMap<String, String>();
    private Status mStatus = Status.NONE;
    private OpenResult mOpenResult = OpenResult.NONE;
    private int mClicks = 0;

    /**
     * @param code   the network's position id
     * @param values extra values of the position by name (width, height, x, y in pixels), or null
     */
    public ADParam(int id, String code, Map<String, String> values) {
        mId = id;
        mCode = code;
        if (values != null) {
            mValues.putAll(values);
        }
    }

    public int getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * The position's extra value by name, or an empty string when it has none.
     */
    public String getValue(String name) {
        String value = mValues.get(name);
        return value == null ? "" : value;
    }

    public void setStatusLoadSuccess() {
        mStatus = Status.LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        mStatus = Status.LOAD_FAIL;
    }

    public void setStatusOpened() {
        mStatus = Status.OPENED;
    }

    public void setStatusClosed() {
        mStatus = Status.CLOSED;
    }

    public void openSuccess() {
        mOpenResult = OpenResult.SUCCESS;
    }

    public void openFail() {
        mOpenResult = OpenResult.FAIL;
    }

    public void onClicked() {
        mClicks++;
    }

    public Status getStatus() {
        return mStatus;
    }

    public OpenResult getOpenResult() {
        return mOpenResult;
    }

    public int getClicks() {
        return mClicks;
    }

    @Override
    public String toString() {
        return "ADParam{id=" + mId + ", code=" + mCode + ", status=" + mStatus + ", open=" + mOpenResult
                + ", clicks=" + mClicks + "}";
    }
}
