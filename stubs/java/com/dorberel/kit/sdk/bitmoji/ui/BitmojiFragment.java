// Stand-in for the outside Bitmoji kit's sticker picker fragment: a plain, empty fragment that a
// screen can host where the picker goes. It shows no stickers (the kit's sticker packs and avatar
// images are not on this machine), so it never reports a choice.
package com.dorberel.kit.sdk.bitmoji.ui;

import androidx.fragment.app.Fragment;

public class BitmojiFragment extends Fragment {
}
