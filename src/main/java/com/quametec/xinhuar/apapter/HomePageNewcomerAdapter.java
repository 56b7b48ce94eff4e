/*
 * Supplies the newcomer tab's texts for the shared user-list adapter: the common error text for
 * STATUS_ERROR, newcomer-specific texts for the empty and waiting statuses, and an empty string
 * otherwise.
 */
package com.quametec.xinhuar.apapter;

import com.quametec.xinhuar.R;

public class HomePageNewcomerAdapter extends HomePageUserAdapterBase {
    @Override
    protected String getErrorMessageWithStatus(int status) {
        switch (status){
            case STATUS_ERROR:
                return context.getString(R.string.home_page_recycler_list_error_msg);
            case STATUS_NULL:
                return context.getString(R.string.home_page_recycler_list_newcomer_null_msg);
            case STATUS_WAITING:
                return context.getString(R.string.home_page_recycler_list_newcomer_wait_msg);
            default:
                return "";
        }
    }


}
