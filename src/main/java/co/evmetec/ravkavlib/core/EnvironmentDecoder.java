/*
 * Decodes an environment record into a RavKavEnvironment by reading back-to-back bit fields at
 * fixed offsets from bit 0 to bit 231. Its 14-bit dates are converted with toTimestamp and its
 * 32-bit BCD birth date with decodeDate.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEnvironment;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;

public class EnvironmentDecoder extends AbstractApduCommand {

    @Override
    public String getStatus() {
        return "3C1D";
    }

    @Override
    public int reset() {
        return 1;
    }

    public RavKavObject decodeEnvironment(int i, byte[] recordData) throws CardException {
        final RavKavEnvironment environment = new RavKavEnvironment(i);

        try {
            // The fields are contiguous, so each offset is the previous offset plus that field's
            // width; for example, 3+12 = 15 gives the issuer's offset.
            environment.EnvApplicationVersionNumber = (short) readBitsAt(recordData, 0, 3);
            environment.EnvCountryId = (int) readBitsAt(recordData, 3, 12);
            environment.EnvIssuerId = (short) readBitsAt(recordData, 15, 8);
            environment.EnvApplicationNo = readBitsAt(recordData, 23, 26);

            environment.EnvIssuingDate = toTimestamp(readBitsAt(recordData, 49, 14), true);
            environment.EnvEndDate = toTimestamp(readBitsAt(recordData, 63, 14), true);

            environment.EnvPayMethod = (short) readBitsAt(recordData, 77, 3);
            // The raw BCD value is kept alongside the decoded date.
            environment.HolderBirthDateBCD = readBitsAt(recordData, 80, 32);
            environment.HolderBirthDate = decodeDate(environment.HolderBirthDateBCD);

            // From bit 112 the holder block runs to bit 231: company 14 bits, company id 30,
            // number 30, two profiles of 6+14 bits each, language 2 and reserved 4.
            int holderCompanyBitsNum = 112;
            environment.HolderCompany = (int) readBitsAt(recordData, holderCompanyBitsNum, 14);
            environment.HolderCompanyId = readBitsAt(recordData, holderCompanyBitsNum + 14, 30);
            environment.HolderNumber = (int) readBitsAt(recordData, holderCompanyBitsNum + 44, 30);

            environment.HolderProf1Code = (short) readBitsAt(recordData, holderCompanyBitsNum + 74, 6);
            // A raw zero date stays 0 instead of going through toTimestamp; otherwise the same 14
            // bits are read a second time for the conversion.
            environment.HolderProf1Date = readBitsAt(recordData, holderCompanyBitsNum + 80, 14) == 0 ? 0 : toTimestamp(readBitsAt(recordData, holderCompanyBitsNum + 80, 14), true);

            environment.HolderProf2Code = (short) readBitsAt(recordData, holderCompanyBitsNum + 94, 6);
            environment.HolderProf2Date = readBitsAt(recordData, holderCompanyBitsNum + 100, 14) == 0 ? 0 : toTimestamp(readBitsAt(recordData, holderCompanyBitsNum + 100, 14), true);

            environment.HolderLanguage = (short) readBitsAt(recordData, holderCompanyBitsNum + 114, 2);
            environment.HolderRFU = (short) readBitsAt(recordData, holderCompanyBitsNum + 116, 4);
        } catch (RuntimeException e) {
            // Index errors and any other runtime errors during decoding reach callers as
            // CardException.
            throw new CardException(e);
        }

        return environment;
    }

}
