package com.evralio.market.search.model;

/**
 * List item placed before the recommended apps when a search has no direct results.
 */
public class SearchHeaderItem {
}
