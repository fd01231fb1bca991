// Stand-in for Jira's PagerFilter: the stand-in search returns every result.
package com.atlassian.jira.web.bean;

public class PagerFilter {
}
