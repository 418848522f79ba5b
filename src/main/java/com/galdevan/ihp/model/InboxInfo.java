package com.galdevan.ihp.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A profile as an inbox row shows it. */
public class InboxInfo implements Serializable {
    public int userId;
    public String name;
    public String profileImage;
    public boolean isOnline;
    public String lastActive;
    public ArrayList<String> interests;
    public String occupation;
    public String time;
}
