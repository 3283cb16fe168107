package keys;

/**
 * What a key fetch gives back: the reply's "data" value. It is handed on to KeyFetcher.secret
 * and KeyFetcher.unlock and read nowhere else.
 */
public final class KeyResult {
    public final String value;

    public KeyResult(String value) {
        this.value = value;
    }
}
