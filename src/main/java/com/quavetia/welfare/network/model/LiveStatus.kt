/*
 * Lists the three states that a LiveModel status can take.
 */
package com.quavetia.welfare.network.model

enum class LiveStatus constructor(value: String) {

    CTREATED("CTREATED"), LIVING("LIVING"), STOPED("STOPED")

}
