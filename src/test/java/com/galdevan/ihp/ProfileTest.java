/*
 * Builds ProfileInfo from hand-written JSON and checks what it derives: joined or placeholder
 * names, occupation text, labels for coded numbers, HTML for organizations and education, and the
 * InboxInfo copy. The second test leaves most keys out to reach each fallback.
 */
package com.galdevan.ihp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galdevan.ihp.model.InboxInfo;
import com.galdevan.ihp.model.ProfileInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static ProfileInfo parse(String json) throws Exception {
        return new ProfileInfo(new JSONObject(json));
    }

    @Test
    public void parsesAFullProfile() throws Exception {
        ProfileInfo p = parse("{\"id\":5,\"name\":\"Ann,Lee\",\"attachments\":null,\"interests\":\"Hiking,Fetch\","
                + "\"looking_for\":\"0,2,9\",\"industry\":1,\"occupation_title\":\"Trainer\",\"occupation_at\":\"Paws Inc\","
                + "\"videos\":[{\"url\":\"v.mp4\"}],\"neighborhood\":[{\"name\":\"Soho\"}],"
                + "\"organization\":[{\"at\":\"Acme\",\"job\":\"Walker\"}],\"education\":[{\"degree\":\"BA\",\"school\":\"NYU\"}],"
                + "\"follow\":{\"follower\":3,\"followed\":4},\"last_active\":\"today\",\"last_active_on\":\"monday\","
                + "\"specific_fee\":25,\"dog_size\":1,\"dog_energy\":2,\"dog_age\":4,\"start_time\":\"9:00\",\"end_time\":\"17:00\","
                + "\"distance\":\"2 mi\",\"online\":1}");
        // A null attachments value is expected to become prompt text.
        assertEquals("Add attachments", p.attachments);
        // The comma in the stored name is expected to become a space.
        assertEquals("Ann Lee", p.getName(false));
        assertEquals("Ann Lee", p.getNameV2());
        assertEquals("Trainer at Paws Inc", p.getOccupation(false));
        assertEquals("9:00 - 17:00", p.getAvailableTime());
        assertEquals(List.of("Hiking", "Fetch"), p.interests);
        // Three codes give two labels, so one code is expected to add nothing.
        assertEquals("Playdates, Dog sitting", p.getLookingFor());
        assertEquals("v.mp4", p.videos.get(0).url);
        assertEquals(List.of("Soho"), p.getNeighborhoodNames());
        assertEquals("<font size='4'><b>Acme</b>, Walker</font><br/>", p.getOrganization());
        assertEquals("<font size='4'><b>BA</b>, NYU</font><br/>", p.getEducations());
        assertEquals(3, p.followers);
        assertEquals(4, p.followeds);
        // last_active wins when both it and last_active_on are present; the second test reaches
        // the fallback.
        assertEquals("today", p.lastActive);
        assertEquals("$25", p.specific_fee);
        assertEquals("Medium", p.getDogSize());
        assertEquals("High", p.getDogEnergy());
        assertEquals("4", p.getDogAge());

        Context context = RuntimeEnvironment.getApplication();
        // The title is read from resources, hence the Context; an unknown industry such as 99
        // gives an empty string, not an exception.
        assertEquals("Education", p.getIndustryTitle(context));
        p.industry = 99;
        assertEquals("", p.getIndustryTitle(context));

        // The copy carries distance over as time and online 1 as true.
        InboxInfo inbox = p.toInboxInfo();
        assertEquals(5, inbox.userId);
        assertEquals("Ann Lee", inbox.name);
        assertEquals("Trainer at Paws Inc", inbox.occupation);
        assertEquals("2 mi", inbox.time);
        assertEquals(true, inbox.isOnline);
    }

    @Test
    public void fallsBackWhenFieldsAreMissing() throws Exception {
        ProfileInfo p = parse("{\"first_name\":\"Bo\",\"attachments\":\"cv.pdf\",\"last_active_on\":\"monday\"}");
        assertEquals("monday", p.lastActive);
        assertEquals("No Name on File Yet", parse("{\"attachments\":\"\"}").getNameV2());
        assertEquals("Please add your occupation", p.getOccupation(false));
        // With no occupation, the flag picks between a prompt and an empty string.
        assertEquals("", p.getOccupation(true));

        // Parsing works with no attachments key at all, and absent arrays give an empty list and
        // empty HTML.
        ProfileInfo noAttachments = parse("{\"first_name\":\"Cy\",\"city\":\"Austin\"}");
        assertEquals("Austin", noAttachments.city);
        assertEquals(List.of(), noAttachments.getNeighborhoodNames());
        assertEquals("", noAttachments.getOrganization());
        assertEquals("", noAttachments.getEducations());
    }
}
