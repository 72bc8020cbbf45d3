package app.url.api;

/** One way to build afts urls, for the ids it matches. */
public interface AftsUrlProvider extends AftsUrlGenerator {
	boolean isMatch(String aftsId);
}
