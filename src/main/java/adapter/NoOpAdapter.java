/*
 * Empty final class that implements f_2 and declares no members.
 */
package adapter;

import h9.f_2;

public final class NoOpAdapter implements f_2 {
}
