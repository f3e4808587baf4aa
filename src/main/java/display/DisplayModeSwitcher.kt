/*
 * A process-wide mode id that stays null until something assigns one.
 */
package display

object DisplayModeSwitcher {
    var originalModeId: Int? = null
}
