/*
 * Declares SnowBallModel, a class with no properties or members.
 */
package com.quavetia.welfare.network.model

class SnowBallModel
