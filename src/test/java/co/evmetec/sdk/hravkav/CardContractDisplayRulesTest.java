/*
 * Checks how RKContractHelper.getCardContractDisplay turns a card's TransferContract, the
 * profile-name list, the store's catalogue contracts and the profiles the card holds into a
 * CardContractDisplay. One test covers whether the contract counts as valid for the card's owner;
 * the other covers whether a catalogue contract is offered for it, and which one. show fixes the
 * context and the names, so each check varies only the contract, the store, the held profiles and
 * the anonymous flag.
 */
package co.evmetec.sdk.hravkav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.evmetec.sdk.database.entity.ContractF;
import co.evmetec.sdk.database.entity.PredefinedContract;
import co.evmetec.sdk.network.v1.HORavkavProfileNameV1;
import co.evmetec.sdk.repo.CardContractDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Who a card contract is valid for, and whether the catalogue sells it again
 * (RKContractHelper.getCardContractDisplay, behind the card screen).
 */
@RunWith(RobolectricTestRunner.class)
public class CardContractDisplayRulesTest {
    /**
     * Profile 19 is the only entry in names, under the name Student; contracts for profile 0 are
     * used as ones that any card may hold.
     */
    private static final int STUDENT = 19;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<HORavkavProfileNameV1> names = Collections.singletonList(new HORavkavProfileNameV1(STUDENT, "Student"));

    /**
     * Builds a valid contract with id 2 for the given profile, running from time 0 until one day
     * (86,400,000 ms) from now.
     */
    private static TransferContract seasonPassFor(int profile) {
        TransferContract.Builder builder = new TransferContract.Builder()
                .setEttCodeTens(2).setEttCodeUnits(0).setCustomerProfile(profile).setId(2)
                .setValidityStartMs(0).setValidityEndMs(System.currentTimeMillis() + 86_400_000L).setValid(true);
        return builder.build();
    }

    /**
     * Returns a one-item ArrayList, because show takes that type: the card holds the profile until
     * untilMs.
     */
    private static ArrayList<HORKProfileDate> holding(int profile, long untilMs) {
        return new ArrayList<>(Collections.singletonList(new HORKProfileDate(profile, new Date(untilMs))));
    }

    private CardContractDisplay show(TransferContract contract, List<ContractF> store,
                                     ArrayList<HORKProfileDate> profiles, boolean anonymous) {
        return RKContractHelper.getCardContractDisplay(context, contract, names, store, profiles, anonymous);
    }

    @Test
    public void aProfileContractIsTheOwnersOnlyOnAPersonalCardWithThatProfileStillValid() {
        long tomorrow = System.currentTimeMillis() + 86_400_000L;
        long yesterday = System.currentTimeMillis() - 86_400_000L;

        // A student contract counts as the owner's only when the card is personal and holds that
        // profile with a date still ahead; a past date sets isExpireProfile, and an anonymous card
        // or null profiles also fail.
        CardContractDisplay held = show(seasonPassFor(STUDENT), null, holding(STUDENT, tomorrow), false);
        assertTrue(held.isValidForOwner);
        assertFalse(held.isExpireProfile);
        assertEquals("Student", held.contractProfile);
        assertEquals(2, held.contractIndex);

        CardContractDisplay expired = show(seasonPassFor(STUDENT), null, holding(STUDENT, yesterday), false);
        assertFalse(expired.isValidForOwner);
        assertTrue(expired.isExpireProfile);

        assertFalse(show(seasonPassFor(STUDENT), null, holding(STUDENT, tomorrow), true).isValidForOwner);
        assertFalse(show(seasonPassFor(STUDENT), null, null, false).isValidForOwner);

        // A profile-0 contract is valid even on an anonymous card with no profiles, and its
        // profile name is empty.
        CardContractDisplay everyone = show(seasonPassFor(0), null, null, true);
        assertTrue(everyone.isValidForOwner);
        assertEquals("", everyone.contractProfile);
    }

    @Test
    public void theFirstMatchingCatalogueContractIsOfferedWithItsComment() {
        // An empty store offers nothing for sale.
        assertFalse(show(seasonPassFor(0), Collections.emptyList(), null, true).isForSale);

        PredefinedContract predefined = new PredefinedContract();
        predefined.comment = "Zone A";
        ContractF first = new ContractF();
        first.predefinedContractEntities = Collections.singletonList(predefined);
        // With two catalogue contracts the first one is offered, and its predefined entity's
        // comment, Zone A, becomes contractComments.
        CardContractDisplay offered = show(seasonPassFor(0), List.of(first, new ContractF()), null, true);
        assertTrue(offered.isForSale);
        assertEquals(first, offered.storeContract);
        assertEquals("Zone A", offered.contractComments);

        // A null store leaves storeContract null.
        assertNull(show(seasonPassFor(0), null, null, true).storeContract);
    }
}
