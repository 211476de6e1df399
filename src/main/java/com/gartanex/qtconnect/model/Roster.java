/*
 * Keeps an in-memory map of Contact objects keyed by qtPin, plus a list of GroupDetail objects;
 * both are loaded when the Roster is constructed. A lookup by qtPin checks the map first and
 * queries only on a miss. Lookups by inward id or private channel query on every call, then return
 * the cached object for that pin when one exists, so callers share one instance per pin. Contacts
 * found this way are added to the map, and getContacts copies the map's values into a reused list.
 */
package com.gartanex.qtconnect.model;

import android.os.Build;

import com.gartanex.qtconnect.model.group.GroupDetail;

import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Roster {
    public final LinkedHashMap<String, Contact> contactArrayMap = new LinkedHashMap<>();

    public final CopyOnWriteArrayList<Contact> contactsList = new CopyOnWriteArrayList<>();
    public List<GroupDetail> groupDetailList;

    public Roster() {
        Iterator<Contact> it = new k_2<>(new t_2(new a[0]), Contact.class).o().iterator();
        while (it.hasNext()) {
            Contact next = it.next();
            // Both branches keep the first contact seen for each qtPin; putIfAbsent is used only
            // from API 24, and older devices get the containsKey check below.
            if (Build.VERSION.SDK_INT >= 24) {
                contactArrayMap.putIfAbsent(next.qtPin, next);
            } else if (!contactArrayMap.containsKey(next.qtPin)) {
                contactArrayMap.put(next.qtPin, next);
            }
        }
        List<GroupDetail> oldList = this.groupDetailList;
        if (oldList != null) {
            oldList.clear();
        }
        this.groupDetailList = new k_2<>(new t_2(new a[0]), GroupDetail.class).o();
    }

    public void updateGroupDetail(final GroupDetail groupDetail) {
        GroupDetail existing = null;
        // Drop a matching entry before appending the given detail
        for (GroupDetail gd : groupDetailList) {
            // groupDetail.groupIdentityKey is dereferenced here, so the argument's key must not be
            // null.
            if (groupDetail.groupIdentityKey.equals(gd.groupIdentityKey)) {
                existing = groupDetail;
                break;
            }
        }
        if (existing != null) {
            this.groupDetailList.remove(existing);
        }
        this.groupDetailList.add(groupDetail);
    }

    public Contact getContactByInwardId(long inwardId) {
        Contact contact = (Contact) new y(new k_2<>(new t_2(new a[0]), Contact.class), new s_2[]{Contact_Table.inward_id.c(inwardId)}).p();
        if (contact != null) {
            if (contactArrayMap.containsKey(contact.qtPin)) {
                return contactArrayMap.get(contact.qtPin);
            }
            contactArrayMap.put(contact.qtPin, contact);
        }
        return contact;
    }

    public Contact findContact(String qtPin) {
        if (contactArrayMap.containsKey(qtPin)) {
            return contactArrayMap.get(qtPin);
        }
        Contact contact = (Contact) new y(new k_2<>(new t_2(new a[0]), Contact.class), new s_2[]{Contact_Table.qt_pin.c(qtPin)}).p();
        if (contact != null) {
            // A null result is not cached, so each lookup of an unknown pin queries again.
            contactArrayMap.put(contact.qtPin, contact);
        }
        return contact;
    }

    public Contact getContactByPrivateChannel(String privateChannel) {
        Contact contact = (Contact) new y(new k_2<>(new t_2(new a[0]), Contact.class), new s_2[]{Contact_Table.private_channel.c(privateChannel)}).p();
        if (contact != null) {
            if (contactArrayMap.containsKey(contact.qtPin)) {
                return contactArrayMap.get(contact.qtPin);
            }
            contactArrayMap.put(contact.qtPin, contact);
        }
        return contact;
    }

    public List<Contact> getContacts() {
        // The same list instance is cleared and refilled on every call, so a list returned earlier
        // changes too; entries follow the map's insertion order.
        contactsList.clear();
        contactsList.addAll(this.contactArrayMap.values());
        return contactsList;
    }

    public GroupDetail getGroupDetail(final String groupIdentityKey) {
        Iterator<GroupDetail> it = groupDetailList.iterator();
        while (it.hasNext()) {
            GroupDetail next = it.next();
            // Linear scan that returns the first match, or null if none matches; a stored detail
            // with a null key would throw here.
            if (next.groupIdentityKey.equals(groupIdentityKey)) {
                return next;
            }
        }
        return null;
    }

    public List<GroupDetail> getGroupDetailList() {
        // Returns the live list, so changes made by the caller affect this roster.
        return this.groupDetailList;
    }
}
