package lib.shared.ui.page.settings

/**
 * The page settings of the MVVM activities are the same settings that the pages and fragments
 * use (`PageSettings(enableToolbar)`): one class under two names.
 */
typealias PageSettingsBean = app.frame.page.web.settings.PageSettings
