/*
 * Exposes a settable, nullable String-to-String function for template parameters.
 */
package app.applet

interface TemplateParamsRegistrar {
    var registerTemplateParamsFun: ((String) -> String)?
}
