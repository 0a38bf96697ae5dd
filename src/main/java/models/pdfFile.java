/*
 * Mutable data holder for one listed file or directory: name, path, timestamps, size, URIs for the
 * document and its image, parent, item count and favourite flag. It stores values only through
 * getters and setters, checks nothing, and keeps Object's equals and hashCode.
 */
package models;

import android.net.Uri;

public class pdfFile
{

    private String name;
    /**
     * FileDiffUtil matches list items across updates by this path.
     */
    private String absolutePath;
    /**
     * The creation time is kept as text, and no format is imposed here.
     */
    private String createdAt;
    private boolean isDirectory;
    /**
     * These boxed Longs can be null, for example after the no-arg constructor, and unboxing such a
     * value throws NullPointerException.
     */
    private Long length;
    private Long last_modified;
    private Uri pdfUri;
    private Uri imageUri;
    private String parent;
    private int noOfItems;
    private boolean isFavourite;

    /**
     * Leaves references null, booleans false and noOfItems 0 until setters fill them.
     */
    public pdfFile()
    {
    }

    /**
     * Arguments map one-to-one onto fields, and nothing is validated.
     */
    public pdfFile(String name, String absolutePath, String createdAt, boolean isDirectory, Long length, Long last_modified, Uri pdfUri, Uri imageUri, String parent, int noOfItems, boolean isFavourite)
    {
        this.name = name;
        this.absolutePath = absolutePath;
        this.createdAt = createdAt;
        this.isDirectory = isDirectory;
        this.length = length;
        this.last_modified = last_modified;
        this.pdfUri = pdfUri;
        this.imageUri = imageUri;
        this.parent = parent;
        this.noOfItems = noOfItems;
        this.isFavourite = isFavourite;
    }

    public boolean isFavourite()
    {
        return isFavourite;
    }

    public void setFavourite(boolean favourite)
    {
        isFavourite = favourite;
    }

    public Uri getImageUri()
    {
        return imageUri;
    }

    public void setImageUri(Uri imageUri)
    {
        this.imageUri = imageUri;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // Each field is set on its own, so a new name doesn't change absolutePath or either URI.
        this.name = name;
    }

    public String getAbsolutePath()
    {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath)
    {
        this.absolutePath = absolutePath;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }

    public boolean isDirectory()
    {
        return isDirectory;
    }

    public int getNoOfItems()
    {
        return noOfItems;
    }

    public void setNoOfItems(int noOfItems)
    {
        this.noOfItems = noOfItems;
    }

    public void setDirectory(boolean directory)
    {
        isDirectory = directory;
    }

    public Long getLength()
    {
        return length;
    }

    public void setLength(Long length)
    {
        this.length = length;
    }

    public Long getLast_modified()
    {
        return last_modified;
    }

    public void setLast_modified(Long last_modified)
    {
        this.last_modified = last_modified;
    }

    public Uri getPdfUri()
    {
        return pdfUri;
    }

    public void setPdfUri(Uri pdfUri)
    {
        this.pdfUri = pdfUri;
    }

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }
}
