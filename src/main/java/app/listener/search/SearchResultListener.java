/*
 * Single callback that delivers one SearchResult to the implementer.
 */
package app.listener.search;

import com.gartanex.qtconnect.model.search.SearchResult;

public interface SearchResultListener {
    void onSearchResult(SearchResult searchResult);
}
