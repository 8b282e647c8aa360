/*
 * Pairs a NewsModel with a hasApplayPrize flag, both nullable.
 */
package com.quavetia.welfare.network.response

import com.quavetia.welfare.network.model.NewsModel

class NewsDetailResponse(
    var hasApplayPrize: Boolean? = null,
    var news: NewsModel? = null
)
