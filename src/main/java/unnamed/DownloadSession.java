package unnamed;

// The state of one download: bytes so far, and the total the server announced
public class DownloadSession {

    volatile long downloaded = 0;
    volatile long total = -1;

    int getProgress() {
        if (total <= 0)
            return 0;
        return (int) Math.min(100, downloaded * 100 / total);
    }
}
