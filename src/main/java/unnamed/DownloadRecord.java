package unnamed;

// What the download check answered: where the file is and its MD5 (hex)
public class DownloadRecord {

    private final String url;
    private final String checksum;

    public DownloadRecord(String url, String checksum) {
        this.url = url;
        this.checksum = checksum;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }
}
