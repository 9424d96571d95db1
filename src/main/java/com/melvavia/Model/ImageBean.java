/*
 * Serializable holder of an image path, two ids and an int table type.
 */
package com.melvavia.Model;

import java.io.Serializable;

public class ImageBean implements Serializable {
    public String imgPath;
    public String tempId;
    public int tableType;
    public String liveId;
}
