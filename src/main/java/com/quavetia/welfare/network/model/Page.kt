/*
 * Immutable paging info: whether a next page exists, the page number and the total.
 */
package com.quavetia.welfare.network.model

class Page(val hasNextPage: Boolean, val pageNum: Int, val total: Int)
