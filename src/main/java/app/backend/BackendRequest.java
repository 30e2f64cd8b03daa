/*
 * AutoValue base describing a batch of events plus optional raw extras bytes.
 */
package app.backend;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import transport.Event;

@AutoValue
public abstract class BackendRequest {

	public abstract Iterable<Event> getEvents();

	@Nullable
	public abstract byte[] getExtras();
}
