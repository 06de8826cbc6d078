package org.solvonex.recognizer;

/**
 * Data about a downloadable resource: its name, the name and path of its ZIP file and its sizes.
 */
public class ResourceInfo
{
    // name of the resource without file extension
    private String name;
    
    // name of the resource ZIP file, with file extension
    private String zipName;
    
    // path of the resource ZIP file
    private String zipPath;
    
    // size of the resource ZIP package
    private long size;
    
    // size of the uncompressed data
    private long uncompressedSize;

    public ResourceInfo(String name, String zipName, String zipPath,
            long size, long uncompressedSize)
    {
        this.name = name;
        this.zipName = zipName;
        this.zipPath = zipPath;
        this.size = size;
        this.uncompressedSize = uncompressedSize;
    }
    
    /**
     * Creates a resource object whose ZIP file is named after the resource
     * and placed in the given resources directory.
     */
    public static ResourceInfo createResource(String resName, String resourcesDir, long size, long uncompressedSize) {
        // The ZIP is always named after the resource with a ".zip" suffix.
        String zipName = resName + ".zip";
        // Plain concatenation, so resourcesDir must end with a separator. For example,
        // "/sdcard/res/" and "kanji" give "/sdcard/res/kanji.zip".
        String zipPath = resourcesDir + zipName;
        
        return new ResourceInfo(resName, zipName, zipPath, size, uncompressedSize);
    }

    public long getUncompressedSize() {
        return uncompressedSize;
    }

    public String getZipPath() {
        return zipPath;
    }

    public String getZipName() {
        return zipName;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }
}
