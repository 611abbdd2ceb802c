/**
 * Stand-in for the Baidu search SDK's SuggestionSearch. The app makes one and sets its listener,
 * but asks it for no suggestions, so it holds the listener and nothing more.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}
