/* Stand-in for the Google Mobile Ads SDK (stubs/): ad services are not rebuilt here, and no ad ever loads. */
package com.google.android.gms.ads;

public class RequestConfiguration {
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

	final int tagForChildDirectedTreatment;

	RequestConfiguration(int tagForChildDirectedTreatment) {
		this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
	}

	public Builder toBuilder() {
		return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
	}

	public static class Builder {
		private int tagForChildDirectedTreatment;

		public Builder setTagForChildDirectedTreatment(int tag) {
			tagForChildDirectedTreatment = tag;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(tagForChildDirectedTreatment);
		}
	}
}
