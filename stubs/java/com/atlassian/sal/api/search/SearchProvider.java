// Stand-in for SAL's SearchProvider: fetched by the search view and never used.
package com.atlassian.sal.api.search;

public class SearchProvider {
}
