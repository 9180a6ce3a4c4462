package app.main.utils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Uuids of the files copied from cloud storage to the cloud disk: the same name always gives the
 * same uuid (name based, RFC 4122 version 3), so a file sent twice keeps its uuid.
 */
public final class UuidUtils {

    private UuidUtils() {
    }

    public static String make(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
