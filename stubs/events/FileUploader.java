package events;

import java.io.File;
import java.util.List;

/**
 * Stand-in for Fabric's FilesSender: sends event files, true when they arrived.
 */
public interface FileUploader {

    boolean upload(List<File> files);
}
