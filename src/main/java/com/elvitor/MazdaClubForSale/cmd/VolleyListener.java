/*
 * Abstract callback for VolleyHelper, holding the Context used for dialogs and login navigation
 * plus success and error handlers.
 */
package com.elvitor.MazdaClubForSale.cmd;

import android.content.Context;

import org.json.JSONObject;

public abstract class VolleyListener {
    public Context context;

    public VolleyListener(Context context) {
        this.context = context;
    }

    public abstract void success(JSONObject responesJson);

    public abstract void error(String message);
}
