// Stand-in for Jira's SearchRequestParams.
package com.atlassian.jira.plugin.searchrequestview;

import com.atlassian.jira.web.bean.PagerFilter;

public class SearchRequestParams {
    private final PagerFilter pagerFilter = new PagerFilter();

    public PagerFilter getPagerFilter() { return pagerFilter; }
}
