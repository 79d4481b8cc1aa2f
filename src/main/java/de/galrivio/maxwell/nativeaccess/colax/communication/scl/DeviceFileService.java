package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.ConnectionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.FileOpenException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * The device file service provides methods to read and write files on a connected device (sensor).
 */
@Component
public class DeviceFileService {

  private static final Logger LOGGER = LoggerFactory.getLogger(DeviceFileService.class);

  private DeviceService deviceService;

  private final String FILE_STATE_VAR = "State";
  private final String FILE_SEQUENCE_VAR = "SequenceNumber";
  private final String FILE_HANDLE_VAR = "FileHandle";

  private final String FILE_DEFAULT_PATH = "ram://PARA/appid.xml";
  private final String FILE_DEFAULT_ID = "DPAppidFile";

  /**
   * Holds at most one open file per device. It is a plain HashMap and is only reached through the
   * synchronized writeFile and readFile.
   */
  private Map<UUID, Long> openFileHandles = new HashMap<>();

  /**
   * CTOR.
   *
   * @param deviceService  the device service
   */
  @Autowired
  public DeviceFileService(DeviceService deviceService) {
    this.deviceService = deviceService;
  }

  /**
   * Creates a directory on the device for each directory segment of the given path.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @param filePath      path to new dir
   * @throws MethodExecutionException Method execution exception
   */
  private void createDirs(UUID connectionId, UUID deviceId, String filePath) throws MethodExecutionException {
    String partition = "";
    int i;
    if ((i = filePath.indexOf("://")) != -1) {
      partition = filePath.substring(0, i + 3);
      // Double slashes after the partition prefix are collapsed so they do not produce empty
      // segments.
      filePath = filePath.substring(i + 3).replaceAll("//", "/");
    }
    String currentPath = partition;
    for (int prevI = 0; (i = filePath.indexOf("/", prevI)) != -1; prevI = i + 1) {
      String dir = filePath.substring(prevI, i + 1).trim().replace("/", "");
      // Empty segments and ones holding ':' are not created but still extend currentPath.
      if (!dir.isEmpty() && !dir.contains(":")) {
        fileCreateDirectory(connectionId, deviceId, currentPath, dir);
      }
      currentPath = currentPath + dir + "/";
    }
  }

  /**
   * Open file in server and returns file handle.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @param filePath      the path to the file
   * @param mode          the access mode, e.g. 'r' for read access or 'w' for write access
   * @return file handle
   * @throws FileOpenException        exception while opening file
   * @throws MethodExecutionException Method execution exception
   */
  private long fileOpen(UUID connectionId, UUID deviceId, String filePath, String mode) throws FileOpenException, MethodExecutionException {
    String methodName = "OpenFile";
    long fileHandle = -1;
    // A handle still stored for the device blocks a second open. The -4 code makes handleError
    // throw with its 'Permission denied' text.
    if (openFileHandles.containsKey(deviceId)) {
      fileHandle = openFileHandles.get(deviceId);
      handleError(-4, "There is already a stored open file handle: " + fileHandle);
    }
    try {
      IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
      IDAMethod fileMethod = deviceService.getIDAMethod(connectionId, deviceId, methodName);
      deviceService.checkMethodUserlevel(rootDevice, fileMethod);
      IDANode args = fileMethod.createArgs();
      args.getChild("Path").setString(filePath);
      args.getChild("Mode").setString(mode);

      IDANode methodResult = deviceService.invokeIDAMethod(connectionId, deviceId, methodName, args);
      long state = methodResult.getChild(FILE_STATE_VAR).getNumber().longValue();
      handleError(state, "File could not be opened.");
      fileHandle = methodResult.getChild(FILE_HANDLE_VAR).getNumber().longValue();
      // Stored only after handleError passed, so a failed open leaves nothing for fileClose to
      // find.
      openFileHandles.put(deviceId, fileHandle);
      return fileHandle;
    } catch (DAException | ConnectionException e) {
      LOGGER.error(e.getMessage());
      throw new MethodExecutionException(e);
    }
  }

  /**
   * Close the file previously opened for the device.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @throws MethodExecutionException Method execution exception
   */
  private void fileClose(UUID connectionId, UUID deviceId) throws MethodExecutionException {
    String methodName = "GenCloseFile";
    // handleError with -1 always throws, so the lookup below only runs when a handle is stored.
    if (!openFileHandles.containsKey(deviceId)) {
      handleError(-1, "There is no stored open file handle.");
    }
    long fileHandle = openFileHandles.get(deviceId);
    try {
      IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
      IDAMethod fileMethod = deviceService.getIDAMethod(connectionId, deviceId, methodName);
      deviceService.checkMethodUserlevel(rootDevice, fileMethod);
      IDANode args = fileMethod.createArgs();
      args.getChild(FILE_HANDLE_VAR).setNumber(fileHandle);

      IDANode methodResult = deviceService.invokeIDAMethod(connectionId, deviceId, methodName, args);
      long state = methodResult.getChild(FILE_STATE_VAR).getNumber().longValue();
      handleError(state, "File could not be closed.");
    } catch (DAException | ConnectionException e) {
      LOGGER.error(e.getMessage());
      throw new MethodExecutionException(e);
    } finally {
      // Removed even when the close call fails, so the next open on this device is not blocked by
      // a stale handle.
      openFileHandles.remove(deviceId);
    }
  }

  /**
   * Writes a file create it if it is not available.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @param filePath      the path to the file to be written
   * @param text          the text content
   * @throws MethodExecutionException Method execution exception
   */
  public synchronized void writeFile(UUID connectionId, UUID deviceId, String filePath, String text) throws MethodExecutionException {
    String methodName = "GenWriteFile";
    try {
      IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
      IDAMethod fileMethod = deviceService.getIDAMethod(connectionId, deviceId, methodName);
      deviceService.checkMethodUserlevel(rootDevice, fileMethod);
      IDANode args = fileMethod.createArgs();
      // getBytes uses the platform default charset; readFile decodes with the same default.
      byte[] bytes = text.getBytes();
      boolean opened = false;
      try (InputStream is = new ByteArrayInputStream(bytes)) {
        // Data goes out in chunks of at most 400 bytes with sequence numbers from 0; e.g. 1000
        // bytes are sent as 400, 400 and 200 with seq 0, 1, 2. Empty text sends no chunk but still
        // opens and closes the file.
        byte[] data = new byte[400];
        int nRead;
        ArrayHelper arrayHelper = new ArrayHelper();
        // Directories are created before the open, so the parent path exists when the file is
        // opened for writing.
        createDirs(connectionId, deviceId, filePath);
        long fileHandle = fileOpen(connectionId, deviceId, filePath, "w");
        opened = true;
        args.getChild(FILE_HANDLE_VAR).setNumber(fileHandle);
        int seq = 0;
        while ((nRead = is.read(data, 0, data.length)) > 0) {
          args.getChild("Data").setArrayLength(nRead);
          arrayHelper.setArrayValue(data, args.getChild("Data"), 0, nRead);
          args.getChild(FILE_SEQUENCE_VAR).setNumber(seq);

          IDANode methodResult = deviceService.invokeIDAMethod(connectionId, deviceId, methodName, args);
          long state = methodResult.getChild(FILE_STATE_VAR).getNumber().longValue();
          handleError(state, "Error during write file operation. send bytes=" + nRead);
          seq++;
        }
      } catch (IOException | DAInvalidPathException | DAInvalidTypeException | DAInvalidValueException e) {
        throw new MethodExecutionException(e);
      } finally {
        // The opened flag guards the close, so a failure in createDirs or fileOpen never calls
        // fileClose without a stored handle.
        if (opened) {
          fileClose(connectionId, deviceId);
        }
      }
    } catch (ConnectionException e) {
      throw new MethodExecutionException(e);
    }
  }

  /**
   * Read a file from a given connection.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @param filePath      the path to the file
   * @return  file content
   */
  public synchronized String readFile(UUID connectionId, UUID deviceId, String filePath) throws MethodExecutionException {
    String methodName = "GenReadFile";
    // Starting at 1 makes the loop run at least once. Each reply's State is the byte count of that
    // chunk: 0 ends the loop and a negative value throws. E.g. replies of 400, 300 and 0 give 700
    // bytes in three calls.
    long state = 1;
    try {
      IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
      IDAMethod fileMethod = deviceService.getIDAMethod(connectionId, deviceId, methodName);
      deviceService.checkMethodUserlevel(rootDevice, fileMethod);
      IDANode args = fileMethod.createArgs();
      boolean opened = false;
      try (OutputStream os = new ByteArrayOutputStream()) {
        ArrayHelper arrayHelper = new ArrayHelper();
        long fileHandle = fileOpen(connectionId, deviceId, filePath, "r");
        opened = true;
        args.getChild(FILE_HANDLE_VAR).setNumber(fileHandle);
        int seq = 0;
        while (state > 0) {
          args.getChild(FILE_SEQUENCE_VAR).setNumber(seq);
          IDANode methodResult = deviceService.invokeIDAMethod(connectionId, deviceId, methodName, args);
          state = methodResult.getChild(FILE_STATE_VAR).getNumber().longValue();
          handleError(state, "Error during read file operation.");
          long dataLength = state;
          byte[] data = new byte[(int) dataLength];
          arrayHelper.getArrayValue(methodResult.getChild("Data"), data, 0, (int) dataLength);
          os.write(data);
          seq++;
        }
        // Decoded with the platform default charset, matching the getBytes call in writeFile.
        return os.toString();
      } catch (IOException | DAInvalidPathException | DAInvalidTypeException | DAInvalidValueException e) {
        throw new MethodExecutionException(e);
      } finally {
        if (opened) {
          fileClose(connectionId, deviceId);
        }
      }
    } catch (ConnectionException e) {
      throw new MethodExecutionException(e);
    }
  }

  /**
   * Create a new directory at path.
   *
   * @param connectionId  the connection uuid
   * @param deviceId      the device uuid
   * @param path          the path to new dir
   * @param dirName       the dir name
   * @throws MethodExecutionException Method execution exception
   */
  private void fileCreateDirectory(UUID connectionId, UUID deviceId, String path, String dirName) throws MethodExecutionException {
    try {
      String methodName = "CreateDirectory";
      IDADevice rootDevice = deviceService.getRootDevice(connectionId, deviceId);
      IDAMethod fileMethod = deviceService.getIDAMethod(connectionId, deviceId, methodName);
      deviceService.checkMethodUserlevel(rootDevice, fileMethod);
      IDANode args = fileMethod.createArgs();
      args.getChild("Path").setString(path);
      args.getChild("DirName").setString(dirName);

      IDANode methodResult = deviceService.invokeIDAMethod(connectionId, deviceId, methodName, args);
      long state = methodResult.getChild(FILE_STATE_VAR).getNumber().longValue();
      handleError(state, "Directory (" + dirName + ") could not be created in (" + path + ").");
    } catch (DAException | ConnectionException e) {
      LOGGER.error(e.getMessage());
      throw new MethodExecutionException(e);
    }
  }

  /**
   * Check for any errors while executing a method on the device.
   *
   * @param state          the method state
   * @param additionalMsg  additional message
   * @throws MethodExecutionException Method Execution Exception
   */
  private void handleError(long state, String additionalMsg) throws MethodExecutionException {
    // Zero and positive states pass. Negative codes without a listed text still throw, with an
    // empty description.
    if (state < 0) {
      String msg = "";
      switch ((int) state) {
        case -1: msg = "I/O error / general error"; break;
        case -2: msg = "Filename too long"; break;
        case -3: msg = "File exists"; break;
        case -4: msg = "Permission denied"; break;
        case -5: msg = "too many open files"; break;
        case -6: msg = "Bad handle"; break;
        case -8: msg = "File not found"; break;
        case -9: msg = "Readonly filesystem"; break;
        case -10: msg = "invalid seek"; break;
        case -11: msg = "bad message"; break;
        case -12: msg = "unsuspected end of File"; break;
        default: break;
      }
      throw new MethodExecutionException(HttpStatus.INTERNAL_SERVER_ERROR, additionalMsg + " Response State=" + state + " - " + msg);
    }
  }
}
