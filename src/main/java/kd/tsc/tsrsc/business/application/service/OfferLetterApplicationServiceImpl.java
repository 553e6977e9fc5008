package kd.tsc.tsrsc.business.application.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailMessageParser;
import kd.tsc.tsrbd.business.infrastructure.client.keyword.IKeywordMappingService;

/**
 * 录用通知书应用服务：变量值取自单据及附加数据，按变量名称替换正文中的 [名称]
 */
public class OfferLetterApplicationServiceImpl implements IOfferLetterApplicationService {
    @Override
    public String getHrKeyWordReplaceWithScene(DynamicObject bill, Map<String, Object> customParams, String template,
                                               long sceneId) {
        return getHrKeyWordReplaceWithScene(bill, customParams, template, sceneId, null);
    }

    @Override
    public String getHrKeyWordReplaceWithScene(DynamicObject bill, Map<String, Object> customParams, String template,
                                               long sceneId, Map<String, DynamicObject> additionalEntities) {
        List<Long> variableIds = CfgMsgFormService.getCommonVariableIdsBySceneId(sceneId);
        Map<String, String> custom = new HashMap<>();
        for (Map.Entry<String, Object> entry : customParams.entrySet()) {
            custom.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        List<DynamicObject> sources = new ArrayList<>();
        sources.add(bill);
        if (additionalEntities != null) {
            sources.addAll(additionalEntities.values());
        }
        Map<String, Object> values = new HashMap<>();
        for (DynamicObject source : sources) {
            IKeywordMappingService.getInstance().getKeyWordRepMapWithCustomByDyn(sceneId, source, variableIds, custom)
                    .forEach((id, text) -> values.put(String.valueOf(id), text));
        }
        return new EmailMessageParser().parseMessage(template, values,
                CfgMsgFormService.constructLabelVariablesMapNew(sceneId));
    }

    @Override
    public Map<String, String> getOfferLetterLinkCustomParam(long noticeId, Date invaliddate) {
        Map<String, String> params = new HashMap<>();
        params.put("offerletterlink", UrlService.getDomainContextUrl() + "/index.html?formId=tsrsc_offerletter&bizCustomParam="
                + noticeId + "&expiretime=" + HRDateTimeUtils.format(invaliddate, "yyyyMMddHHmmss"));
        return params;
    }
}
