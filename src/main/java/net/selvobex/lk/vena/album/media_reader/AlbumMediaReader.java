package net.selvobex.lk.vena.album.media_reader;

import java.util.List;
import java.util.Map;

import net.selvobex.lk.vena.album.bean.AlbumFolder;
import net.selvobex.lk.vena.album.bean.FunctionBean;

/**
 * Reads one kind of media from the media store into folders, the all-files folder first.
 */
public interface AlbumMediaReader {

    void scanMediaFile(Map<String, AlbumFolder> folderMap, AlbumFolder allFiles);

    List<AlbumFolder> getAllMediaFile();

    AlbumMediaReader withFunctionBean(FunctionBean functionBean);
}
