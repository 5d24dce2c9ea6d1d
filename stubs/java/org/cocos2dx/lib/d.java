// Stand-in for the Cocos engine's uploader upload handler (closed engine SDK; obfuscated as d):
// the multipart POST's progress and the server's answer go back to native, as a_2 hands a GET's.
package org.cocos2dx.lib;

class d extends a_2 {

  d(Cocos2dxUploader uploader, int id) {
    super(uploader, id);
  }
}
