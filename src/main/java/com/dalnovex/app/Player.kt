/*
 * Holds three drawable resource ids that make up one row of the rating list.
 */
package com.dalnovex.app

data class Player(
    val ava: Int,
    val name: Int,
    val score : Int,
)
