/*
 * Contract for showing or hiding a loading state and short messages.
 */
package com.prinono.sleepkeep.support

interface IView {

    fun showLoading()

    fun hideLoading()

    fun showMessage(msg: String?)

    fun showMessage(reId: Int?)
}
