package ru.prinoto.stickman.editor2.skeleton;

import javax.annotation.Nonnull;

/**
 * Onions are saved from preloaded state and looked up by the originating state id.
 */
public interface IOnionRepository {
  /**
   * Save preloaded state as an onion
   */
  long saveOnion (@Nonnull Onion onion);

  /**
   * Load onion, originally rendered from state <code>stateId</code>
   */
  Onion loadOnion (long stateId);

  void clean();
}
