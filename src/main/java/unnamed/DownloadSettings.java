package unnamed;

// The options of one download
public class DownloadSettings {

    // Ask the server for a gzip-encoded transfer
    boolean acceptGzip = false;
}
