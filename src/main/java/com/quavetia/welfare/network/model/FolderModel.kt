/*
 * Named group of picture strings. pics is declared non-null and starts as an empty ArrayList.
 */
package com.quavetia.welfare.network.model

import java.util.ArrayList

class FolderModel {
    var name: String? = null
    var pics: ArrayList<String>  = arrayListOf()

}
