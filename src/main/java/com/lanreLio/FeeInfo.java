/*
 * Parses a pay agent's fee file with the platform pull parser into a map of named settings and a
 * list of fee items. The pay agent then looks these up by name, or by id and price together. parse
 * is the only way to fill an instance. Items keep file order, and a later param with the same name
 * replaces an earlier one.
 */
package com.lanreLio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A pay agent's fee file: named settings ({@code <param name value/>}) and fee items
 * ({@code <feeitem id price code desc/>}).
 */
public class FeeInfo {
    private final HashMap<String, String> mValues = new HashMap<String, String>();
    private final List<FeeItem> mFeeItems = new ArrayList<FeeItem>();

    public static class FeeItem {
        private final int mId;
        private final int mPrice;
        private final String mCode;
        private final String mDesc;

        FeeItem(int id, int price, String code, String desc) {
            mId = id;
            mPrice = price;
            mCode = code;
            mDesc = desc;
        }

        public String getCode() {
            return mCode;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    public static FeeInfo parse(InputStream in) throws IOException, XmlPullParserException {
        FeeInfo info = new FeeInfo();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // Reads every event up to END_DOCUMENT but acts only on start tags, so nesting is ignored:
        // a feeitem counts wherever it sits, and unknown elements are skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("param".equals(parser.getName())) {
                // A param with no name attribute is stored under a null key, which HashMap allows.
                info.mValues.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
            } else if ("feeitem".equals(parser.getName())) {
                try {
                    // Id and price must be decimal integers, and a missing one fails too, because
                    // Integer.parseInt(null) throws NumberFormatException; code and desc may be
                    // null.
                    info.mFeeItems.add(new FeeItem(Integer.parseInt(parser.getAttributeValue(null, "id")),
                            Integer.parseInt(parser.getAttributeValue(null, "price")),
                            parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "desc")));
                } catch (NumberFormatException e) {
                    // Rethrown as the parser's checked exception so callers handle a single type;
                    // initFeeInfo logs it and returns false.
                    throw new XmlPullParserException("bad fee item: " + e.getMessage());
                }
            }
        }
        return info;
    }

    /**
     * A named setting, or null when the file has none.
     */
    public String getValue(String name) {
        return mValues.get(name);
    }

    /**
     * The fee item with this id and price, or null when there is none.
     */
    public FeeItem getFeeItem(int payId, int price) {
        // Linear scan in file order, and the first match wins. Both fields must match: an item
        // with id 2 and price 600 is found by (2, 600) but not by (2, 100).
        for (FeeItem item : mFeeItems) {
            if (item.mId == payId && item.mPrice == price) {
                return item;
            }
        }
        return null;
    }
}
