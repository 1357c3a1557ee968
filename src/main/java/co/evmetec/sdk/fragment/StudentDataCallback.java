/*
 * Fills the student form from cached data. Success copies names, birth date, id number and academy
 * into the fragment and then refreshes the document icons, and failure only refreshes the icons.
 */
package co.evmetec.sdk.fragment;

import co.evmetec.sdk.data.HOCacheManager;
import co.evmetec.sdk.network.v1.StudentDataV1;

class StudentDataCallback implements HOCacheManager.CacheCallback<StudentDataV1> {
	final StudentRenewalFragment2 fragment;

	StudentDataCallback(StudentRenewalFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(StudentDataV1 result) {
		// Returns when the fragment's view is gone, because onDestroyView sets views to null.
		if (fragment.views == null) {
			return;
		}
		fragment.views.firstNameInput.setText(result.firstName);
		fragment.views.lastNameInput.setText(result.lastName);
		fragment.views.birthDateInput.setText(result.birthDate);
		fragment.views.idNumberInput.setText(result.idNumber);
		fragment.academy = result.academy;
		if (result.academy != null) {
			fragment.views.academyInput.setText(result.academy.name);
		}
		fragment.refreshImages();
	}

	@Override
	public void onCanceled() {
		// Do nothing
	}

	@Override
	public void onFailure(Throwable ref) {
		fragment.refreshImages();
	}
}
