/*
 * Subclassing TypeToken with a concrete List type keeps the element type readable at runtime, so
 * Gson can parse the list from this token.
 */
package app.core.cloud.pay.json;

import com.google.gson.reflect.TypeToken;
import com.sydevia.data.H5DownloadFileBean;

import java.util.List;

/**
 * Gson type of the file list the H5 cloud page sends for a batch download.
 */
public class DownloadFileListType extends TypeToken<List<H5DownloadFileBean>> {

    /**
     * @param owner the page that parses the list (kept only to tie the type to its user)
     */
    public DownloadFileListType(Object owner) {
        super();
    }
}
