/*
 * Normalizes a message's code and emoji array into a JSON array, a flat code string, its emoji
 * codes and a resolved type. A facetype message is cut to its first code with the marker "2", and
 * a message with no array becomes one entry marked "0". The type then resolves to facetype, to
 * emojitype when emoji codes were found, or otherwise to textType.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class MessageCodes {

    final BQMMMessageText text;
    private JSONArray emojiArray;
    private List<String> emojiCodes;
    String codeString;
    private String type;

    @Override
    public int hashCode() {
        int hash = 0;
        if (type != null) {
            hash += type.hashCode();
        }
        if (codeString != null) {
            hash += codeString.hashCode();
        }
        if (emojiArray != null) {
            hash += emojiArray.hashCode();
        }
        return hash;
    }

    public MessageCodes(BQMMMessageText text, String code, String type,
                        JSONArray array) throws JSONException {
        this.text = text;

        // Keeps only the first element of the first entry, so [["a","1"],["b","1"]] becomes
        // [["a","2"]]; the array must be non-null and non-empty here or this throws.
        if (TextUtils.equals(type, "facetype")) {
            JSONArray firstEntry = array.getJSONArray(0);
            array = new JSONArray();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(firstEntry.get(0));
            jsonArray.put("2");
            array.put(jsonArray);
        }

        if (array != null) {
            this.emojiArray = array;
            emojiCodes = BQMMMessageHelper
                    .getMsgEmojiCodes(array);
            codeString = BQMMMessageHelper.getMsgCodeString(array);
        } else {
            // With no array the code becomes [[code,"0"]] and emojiCodes stays null, so these
            // messages resolve to textType.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(code);
            jsonArray.put("0");
            this.emojiArray = new JSONArray();
            this.emojiArray.put(jsonArray);
            codeString = code;
        }
        boolean isMixed = !TextUtils.equals(type, "facetype")
                && emojiCodes != null && emojiCodes.size() > 0;
        this.type = resolveType(type, isMixed);
    }

    private String resolveType(String type, boolean isMixed) {
        // type must be non-null, since equals is called on it.
        if (type.equals("facetype")) {
            return "facetype";
        } else if (type.equals("emojitype") && isMixed) {
            return "emojitype";
        } else {
            return "textType";
        }
    }

    public List<String> getEmojiCodes() {
        return emojiCodes;
    }

    public String getCodeString() {
        return codeString;
    }

    public JSONArray getEmojiArray() {
        return emojiArray;
    }

}
