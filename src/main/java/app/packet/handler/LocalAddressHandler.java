/*
 * Updates a contact's local network address from address packets and then probes it. findContact
 * maps the packet's sequence to the contact whose peer_common_id matches and reuses the roster's
 * cached instance. applyPacket copies the card's local IPv4 address and port into that contact's
 * extended address card, saves it, and sends a probe built for the contact through the transport.
 */
package app.packet.handler;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.LocalAddressCard;
import com.gartanex.qtconnect.model.Roster;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import app.group.message.PacketFactory;
import app.service.PacketListener;
import app.wire.packet.AddressPacket;
import app.wire.packet.BasePacket;

public class LocalAddressHandler extends ContactPacketHandler {
   public LocalAddressHandler(PacketListener transport, PacketFactory packetGenerator) {
      super(transport, packetGenerator);
   }

   @Override
   public boolean verifySignature(byte[] data, Contact contact) {
      // Checks the data against the contact's common verifier, passed for both key arguments.
      return verifySignature(data, contact.commonVerifier, contact.commonVerifier);
   }

   @Override
   public Contact findContact(BasePacket packet) {
      Roster roster = Account.instance.roster;
      // Here the packet's sequence field holds the peer's common id used for the lookup.
      long peerCommonId = packet.sequence;
      IProperty[] properties = new IProperty[0];
      Select select = new Select(properties);
      From from = new From<>(select, Contact.class);
      SQLOperator[] conditions = {Contact_Table.peer_common_id.eq(peerCommonId)};
      Contact contact = (Contact) new Where(from, conditions).querySingle();
      // prefer the instance already cached in the roster
      if (contact != null) {
         if (roster.contactArrayMap.containsKey(contact.qtPin)) {
            contact = roster.contactArrayMap.get(contact.qtPin);
         } else {
            roster.contactArrayMap.put(contact.qtPin, contact);
         }
      }
      return contact;
   }

   @Override
   public BasePacket parsePacket(byte[] data, int type) {
      return new AddressPacket(data);
   }

   @Override
   public void applyPacket(BasePacket packet, Contact contact) {
      LocalAddressCard localAddressCard = ((AddressPacket)packet).address;
      // Only the IPv4 address and port are replaced; the rest of the extended address card is
      // unchanged.
      contact.extendedAddressCard.header.setPeerIpv4Address(localAddressCard.localV4Address);
      contact.extendedAddressCard.header.peerIpv4Port = localAddressCard.localV4Port;
      contact.save();
      // The probe is built after the save, from the contact with the new address.
      byte[] probe = this.packetGenerator.buildProbe(contact);
      this.transport.onContactCertPacket(probe, contact);
   }
}
