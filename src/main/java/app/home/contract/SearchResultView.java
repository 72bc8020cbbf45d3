package app.home.contract;

import java.util.List;
import java.util.Map;

/**
 * saveInfo takes four positional strings, so the argument order must match exactly.
 */
public interface SearchResultView {
    void saveInfo(String para, String content, String 用户名, String 组织名);

    void showResults(List<Map<String, String>> results);
}
