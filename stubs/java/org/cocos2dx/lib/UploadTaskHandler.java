// Stand-in for the Cocos engine's uploader upload handler (closed engine SDK): the multipart POST's
// progress and the server's answer go back to native, as DataTaskHandler hands a GET's.
package org.cocos2dx.lib;

class UploadTaskHandler extends DataTaskHandler {

  UploadTaskHandler(Cocos2dxUploader uploader, int id) {
    super(uploader, id);
  }
}
